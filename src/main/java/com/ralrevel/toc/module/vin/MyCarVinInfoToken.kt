package com.ralrevel.toc.module.vin

import com.privetor.data.mycar.MyCarVinInfo
import com.google.gson.reflect.TypeToken

// TypeToken for Gson
class MyCarVinInfoToken : TypeToken<MyCarVinInfo>()
