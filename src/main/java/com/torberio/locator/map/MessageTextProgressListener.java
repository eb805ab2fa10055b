/*
 * Mirrors the progress bar's phases in the fragment's message text, which is disabled while a load
 * runs or fails and enabled with a fixed text on success or reset. Each method writes straight to
 * messageText, so the fragment must have it set before a load starts.
 */
package com.torberio.locator.map;

class MessageTextProgressListener implements ProgressListener {

	final LocationMapFragment locationMapFragment;

	MessageTextProgressListener(LocationMapFragment locationMapFragment) {
		this.locationMapFragment=locationMapFragment;
	}
	@Override
	public void onProgressStart() {
		locationMapFragment.messageText.setEnabled(false);
	}

	@Override
	public void onProgressUpdate(float progress) {
		// Progress is divided by 3.6 and rounded, so 360 shows as 100 % and 180 as 50 %.
		locationMapFragment.messageText.setText(String.valueOf(Math.round(progress/3.6)) + " %");
	}

	@Override
	public void onProgressEnd() {
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onReset() {
		locationMapFragment.messageText.setEnabled(true);
		// The default text is shown only while no location request is pending.
		if(!locationMapFragment.waitingForLocation){
			locationMapFragment.messageText.setText("Kenne alle Spritpreise rund um die Uhr");
		}
	}

	@Override
	public void onSuccessStart() {
		locationMapFragment.messageText.setEnabled(true);
		locationMapFragment.messageText.setText("Startklar");
	}

	@Override
	public void onErrorStart() {
		// An error only disables the text, leaving the last percentage shown.
		locationMapFragment.messageText.setEnabled(false);
	}
}
