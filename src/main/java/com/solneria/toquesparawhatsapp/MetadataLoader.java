package com.solneria.toquesparawhatsapp;

/**
 * A running track-info load, as the screens keep it so that a dismissed dialog or a destroyed
 * screen can cancel it. The loaders are AsyncTasks, whose cancel(boolean) fulfils it.
 */
interface MetadataLoader {
    boolean cancel(boolean mayInterruptIfRunning);
}
