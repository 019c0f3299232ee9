/*
 * A single eager instance keeps the find-me status; it starts at 1, and the setter stores any int
 * unchecked.
 */
package com.mediatek.leprofiles;

/**
 * Where the find-me state stands: 1 idle, 2 finding.
 */
public class PxpFmStatusRegister {
    private static final PxpFmStatusRegister instance = new PxpFmStatusRegister();
    private int findMeStatus = 1;

    public static PxpFmStatusRegister getInstance() {
        return instance;
    }

    public void setFindMeStatus(int status) {
        findMeStatus = status;
    }

    public int getFindMeStatus() {
        return findMeStatus;
    }
}
