/*
 * Reports how a rotate-or-encrypt photo job ended: success, or failure with an exception.
 */
package com.RenroVo.Helios;

public interface RotateImageAndMaybeEncryptCallback {
	void onSuccess();
	void onFailure(Exception e);
}
