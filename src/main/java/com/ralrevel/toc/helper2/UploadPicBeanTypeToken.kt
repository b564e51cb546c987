/*
 * Gson TypeToken subclass capturing UploadPicBean, read by VinRecognizer when parsing upload
 * results.
 */
package com.ralrevel.toc.helper2

import com.privetor.data.vin.UploadPicBean
import com.google.gson.reflect.TypeToken

class UploadPicBeanTypeToken: TypeToken<UploadPicBean>()
