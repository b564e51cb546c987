/*
 * Gson type token for UploadPicBean, used to parse upload replies.
 */
package com.ralrevel.toc.module.myCar

import com.privetor.data.vin.UploadPicBean
import com.google.gson.reflect.TypeToken

class UploadPicTypeToken : TypeToken<UploadPicBean>()
