package com.ralrevel.toc.module.vin

import com.privetor.data.vin.VinDiscernInfo
import com.google.gson.reflect.TypeToken

// TypeToken for Gson
class VinDiscernInfoToken : TypeToken<VinDiscernInfo>()
