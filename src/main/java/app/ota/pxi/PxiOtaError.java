/*
 * Carries one of PxiOtaManager's ERROR_ codes as the MSG_ERROR payload.
 */
package app.ota.pxi;

/** Why a PXI firmware update failed. */
public class PxiOtaError {
    public final int errorCode;

    public PxiOtaError(int errorCode) {
        this.errorCode = errorCode;
    }
}
