package com.example.ftp

sealed class FtpResult<out T> {
    data class Success<T>(val value: T) : FtpResult<T>()
    data class Error(val message: String, val exception: Exception? = null) : FtpResult<Nothing>()
}
