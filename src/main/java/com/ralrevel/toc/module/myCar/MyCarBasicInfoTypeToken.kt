package com.ralrevel.toc.module.myCar

import com.privetor.data.mycar.MyCarBasicInfo
import com.google.gson.reflect.TypeToken

// Keeps the generic MyCarBasicInfo type for Gson deserialization
class MyCarBasicInfoTypeToken : TypeToken<MyCarBasicInfo>()
