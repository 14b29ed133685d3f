package com.solneria.toquesparawhatsapp;

/**
 * The owner a MetadataInfo is created for.
 */
interface MetadataOwner {
}
