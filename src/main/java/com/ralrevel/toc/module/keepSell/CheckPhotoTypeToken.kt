package com.ralrevel.toc.module.keepSell

import com.privetor.data.keepsell.KeepSellCheckPhotoBean
import com.google.gson.reflect.TypeToken

// Keeps the generic type so Gson can parse the photo check response
class CheckPhotoTypeToken : TypeToken<KeepSellCheckPhotoBean>()
