/*
 * Delivers the first status in its owner's array to the owner's callback; StatusDispatchRunnable
 * posts it through its handler after filling a default.
 */
package com.valbelia.bluetooth;

public class ConsumeStatusRunnable implements Runnable {
                public final StatusDispatchRunnable owner;

                public ConsumeStatusRunnable(StatusDispatchRunnable owner) {
                    this.owner = owner;
                }

                @Override
                public void run() {
                    owner.callback.accept(owner.statuses[0]);
                }
            }
