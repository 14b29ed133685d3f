/*
 * Keeps a fixed set of fallback network instances in static fields and forwards Activity lifecycle
 * calls to each one that exists. The three dispatch methods visit the slots in one fixed order and
 * skip null ones. getNextFallbackNetwork advances a shared cursor and walks from it up to
 * maxFallbackIndex. If a network is chosen, it makes this manager the network's callback, enables
 * it and asks it to show at a view found from its priority. resetFallbackIndex rewinds the cursor.
 * All state is static, so every instance shares one cursor and one set of networks.
 */
package com.solneria.toquesparawhatsapp;

import android.app.Activity;
import android.view.View;

public final class FallbackNetworkManager implements FallbackCallback {
    /**
     * The network fields are private and static, so only this class can set them. Within it, only
     * leadBoltNetwork is ever assigned; the rest start null.
     */
    private static FirstFallbackNetwork firstNetwork = null;
    private static SecondFallbackNetwork secondNetwork = null;
    private static ThirdFallbackNetwork thirdNetwork = null;
    private static NoopFallbackNetworkOne fourthNetwork = null;
    private static FifthFallbackNetwork fifthNetwork = null;
    /**
     * Created on first selection in getNextFallbackNetwork and reused by every later selection and
     * dispatch.
     */
    private static LeadBoltFallbackNetwork leadBoltNetwork = null;
    private static SixthFallbackNetwork sixthNetwork = null;
    private static NoopFallbackNetworkFour seventhNetwork = null;
    private static SeventhFallbackNetwork eighthNetwork = null;
    private static NoopFallbackNetworkFive ninthNetwork = null;
    private static EighthFallbackNetwork tenthNetwork = null;
    private static NoopFallbackNetworkThree eleventhNetwork = null;
    private static NoopFallbackNetworkTwo twelfthNetwork = null;
    private static NinthFallbackNetwork thirteenthNetwork = null;
    /**
     * A compile-time constant, so every expression that uses it, including maxFallbackIndex, is
     * fixed when compiled.
     */
    private static final boolean debugEnabled = false;
    /**
     * Shared cursor for getNextFallbackNetwork. It is incremented before each search and set back
     * to 0 only by resetFallbackIndex.
     */
    private static int currentFallbackIndex = 0;
    private static int slotIndex1 = -1;
    private static int slotIndex2 = -1;
    private static int slotIndex3 = -1;
    private static int slotIndex4 = -1;
    private static int slotIndex5 = -1;
    private static int slotIndex6 = 0;
    private static int slotIndex7 = -1;
    private static int slotIndex8 = -1;
    private static int slotIndex9 = -1;
    private static int slotIndex10 = -1;
    private static int slotIndex11 = -1;
    private static int slotIndex12 = -1;
    private static int slotIndex13 = -1;
    private static int slotIndex14 = -1;
    private static int slotIndex15 = -1;
    private static int slotIndex16 = -1;
    private static int slotIndex17 = -1;
    private static int slotIndex18 = -1;
    private static int slotIndex19 = -1;
    private static int slotIndex20 = -1;
    private static int slotIndex21 = -1;
    private static int slotIndex22 = -1;
    private static int slotIndex23 = -1;
    private static int slotIndex24 = -1;
    private static int slotIndex25 = -1;
    private static int slotIndex26 = -1;
    private static int slotIndex27 = -1;
    private static int slotIndex28 = -1;
    private static boolean initialized = false;
    /**
     * With debugEnabled false this is Math.max(0, 9) = 9. With true it would be Math.max(1, 9) =
     * 9, so the bound is 9 either way.
     */
    private static final int maxFallbackIndex = Math.max(debugEnabled ? 1 : 0, 9);
    private static final boolean testMode = false;

    /**
     * Passes the Activity to onCreate of every non-null network, in declaration order.
     * leadBoltNetwork is visited sixth, between fifthNetwork and sixthNetwork, so the ordinal
     * field names do not match the visit position.
     */
    static void dispatchCreate(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onCreate(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onCreate(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onCreate(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onCreate(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onCreate(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onCreate(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onCreate(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onCreate(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onCreate(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onCreate(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onCreate(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onCreate(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.onCreate(activity);
        }
    }

    /**
     * Same order and null skipping as dispatchCreate. Fields are read at call time, so a network
     * created after dispatchCreate ran gets onResume from the next call on.
     */
    static void dispatchResume(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onResume(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onResume(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onResume(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onResume(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onResume(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onResume(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onResume(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onResume(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onResume(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onResume(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onResume(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onResume(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.onResume(activity);
        }
    }

    /**
     * Same order and null skipping as dispatchCreate and dispatchResume, with onPause forwarded
     * instead.
     */
    static void dispatchPause(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onPause(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onPause(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onPause(activity);
        }
        if (fourthNetwork != null) {
            fourthNetwork.onPause(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onPause(activity);
        }
        if (sixthNetwork != null) {
            sixthNetwork.onPause(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onPause(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onPause(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onPause(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onPause(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onPause(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onPause(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.onPause(activity);
        }
    }

    /**
     * Changes no field. Each non-null network is only copied into a local that goes out of scope,
     * so every reference keeps its value afterwards.
     */
    static void clearNetworkRefs() {
        if (firstNetwork != null) {
            FirstFallbackNetwork firstFallbackNetwork = firstNetwork;
        }
        if (secondNetwork != null) {
            SecondFallbackNetwork secondFallbackNetwork = secondNetwork;
        }
        if (thirdNetwork != null) {
            ThirdFallbackNetwork thirdFallbackNetwork = thirdNetwork;
        }
        if (fourthNetwork != null) {
            NoopFallbackNetworkOne noopFallbackNetworkOne = fourthNetwork;
        }
        if (fifthNetwork != null) {
            FifthFallbackNetwork fifthFallbackNetwork = fifthNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltFallbackNetwork leadBoltFallbackNetwork = leadBoltNetwork;
        }
        if (sixthNetwork != null) {
            SixthFallbackNetwork sixthFallbackNetwork = sixthNetwork;
        }
        if (seventhNetwork != null) {
            NoopFallbackNetworkFour noopFallbackNetworkFour = seventhNetwork;
        }
        if (eighthNetwork != null) {
            SeventhFallbackNetwork seventhFallbackNetwork = eighthNetwork;
        }
        if (ninthNetwork != null) {
            NoopFallbackNetworkFive noopFallbackNetworkFive = ninthNetwork;
        }
        if (tenthNetwork != null) {
            EighthFallbackNetwork eighthFallbackNetwork = tenthNetwork;
        }
        if (eleventhNetwork != null) {
            NoopFallbackNetworkThree noopFallbackNetworkThree = eleventhNetwork;
        }
        if (twelfthNetwork != null) {
            NoopFallbackNetworkTwo noopFallbackNetworkTwo = twelfthNetwork;
        }
        if (thirteenthNetwork != null) {
            NinthFallbackNetwork ninthFallbackNetwork = thirteenthNetwork;
        }
    }

    /**
     * Same body as clearNetworkRefs: it reads each non-null field into a local and has no effect
     * on state.
     */
    static void checkNetworkRefs() {
        if (firstNetwork != null) {
            FirstFallbackNetwork firstFallbackNetwork = firstNetwork;
        }
        if (secondNetwork != null) {
            SecondFallbackNetwork secondFallbackNetwork = secondNetwork;
        }
        if (thirdNetwork != null) {
            ThirdFallbackNetwork thirdFallbackNetwork = thirdNetwork;
        }
        if (fourthNetwork != null) {
            NoopFallbackNetworkOne noopFallbackNetworkOne = fourthNetwork;
        }
        if (fifthNetwork != null) {
            FifthFallbackNetwork fifthFallbackNetwork = fifthNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltFallbackNetwork leadBoltFallbackNetwork = leadBoltNetwork;
        }
        if (sixthNetwork != null) {
            SixthFallbackNetwork sixthFallbackNetwork = sixthNetwork;
        }
        if (seventhNetwork != null) {
            NoopFallbackNetworkFour noopFallbackNetworkFour = seventhNetwork;
        }
        if (eighthNetwork != null) {
            SeventhFallbackNetwork seventhFallbackNetwork = eighthNetwork;
        }
        if (ninthNetwork != null) {
            NoopFallbackNetworkFive noopFallbackNetworkFive = ninthNetwork;
        }
        if (tenthNetwork != null) {
            EighthFallbackNetwork eighthFallbackNetwork = tenthNetwork;
        }
        if (eleventhNetwork != null) {
            NoopFallbackNetworkThree noopFallbackNetworkThree = eleventhNetwork;
        }
        if (twelfthNetwork != null) {
            NoopFallbackNetworkTwo noopFallbackNetworkTwo = twelfthNetwork;
        }
        if (thirteenthNetwork != null) {
            NinthFallbackNetwork ninthFallbackNetwork = thirteenthNetwork;
        }
    }

    /**
     * Empty body, so calling it changes nothing.
     */
    static void noop() {
    }

    /**
     * The next getNextFallbackNetwork call will start its search at index 1 again.
     */
    @Override
    public final void resetFallbackIndex() {
        currentFallbackIndex = 0;
    }

    /**
     * Does nothing and leaves the cursor unchanged when rootView is null. It returns nothing, so
     * the only effects are on the chosen network and the shared cursor.
     */
    @Override
    public final void getNextFallbackNetwork(Activity activity, View rootView) {
        if (rootView != null) {
            FallbackNetwork selectedNetwork = null;
            // The cursor moves before the search, so calls after a reset start at 1, 2, 3 and so
            // on. It is never capped: once it passes 9, the loop below exits at once.
            int index = currentFallbackIndex + 1;
            currentFallbackIndex = index;
            // Walk the remaining slots; only the LeadBolt slot can be chosen, and only in debug builds
            while (true) {
                // For example, a cursor of 0 gives index 1, which is stepped up one at a time
                // until 10 > 9 ends the loop.
                if (index > maxFallbackIndex) {
                    break;
                } else if (debugEnabled && index == -1) {
                    if (leadBoltNetwork == null) {
                        leadBoltNetwork = new LeadBoltFallbackNetwork();
                    }
                    selectedNetwork = leadBoltNetwork;
                    break;
                } else {
                    index++;
                }
            }
            // The callback is set and the network enabled before it is asked to show, so it can
            // report back through this manager during canShowAt.
            if (selectedNetwork != null) {
                selectedNetwork.callback = this;
                selectedNetwork.enabled = true;
            }
            if (selectedNetwork != null) {
                // The network's getPriority value and rootView go to ViewLookup.findView. If no
                // view is found, the network stays enabled but is not asked to show.
                View targetView = ViewLookup.findView(rootView, selectedNetwork.getPriority());
                if (targetView != null) {
                    // The boolean result of canShowAt is ignored here.
                    selectedNetwork.canShowAt(activity, targetView);
                }
            }
        }
    }
}
