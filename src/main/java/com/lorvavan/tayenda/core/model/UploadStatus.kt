package com.lorvavan.tayenda.core.model

/** Upload lifecycle of an artifact. */
enum class UploadStatus { PENDING, UPLOADING, UPLOADED, FAILED }
