/*
 * Wraps UploadHelper. Each call gets a helper for the application and DataLoader's server URL,
 * then passes it the file and the optional callback.
 */
package com.ralrevel.toc.helper2

import android.app.Application
import com.privetor.data.DataLoader
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.UploadHelper
import com.ralrevel.qiniu_upload.upload.UploadFile

object QiniuUploader {

  /**
   * obtain an UploadHelper
   * @param application application
   * @return uploadHelper
   */
  private fun createUploader(application: Application): UploadHelper {
    return UploadHelper.obtain(application, DataLoader.getServerURL())
  }

  fun uploadWithCallback(app: Application, uploadFile: UploadFile, callback: UploadCallback?) {
    // VinRecognizer calls this and parses the onSuccess JSON as an UploadPicBean.
    createUploader(app).upload(uploadFile, callback)
  }

  fun uploadFile(app: Application, uploadFile: UploadFile?) {
    createUploader(app).cancel(uploadFile)
  }
}
