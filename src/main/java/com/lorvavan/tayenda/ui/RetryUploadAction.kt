/*
 * Forwards an upload id to the trip view model to retry that upload.
 */
package com.lorvavan.tayenda.ui

private class RetryUploadAction(private val viewModel: TripViewModel) : (String) -> Unit {
    override operator fun invoke(uploadId: String) {
        viewModel.retryUpload(uploadId)
    }
}
