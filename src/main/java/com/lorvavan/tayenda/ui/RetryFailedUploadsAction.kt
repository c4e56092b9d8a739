/*
 * Exposes the trip view model's retry of failed uploads as a no-argument function.
 */
package com.lorvavan.tayenda.ui

private class RetryFailedUploadsAction(private val viewModel: TripViewModel) : () -> Unit {
    override operator fun invoke() {
        viewModel.retryFailedUploads()
    }
}
