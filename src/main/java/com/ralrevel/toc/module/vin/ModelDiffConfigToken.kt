package com.ralrevel.toc.module.vin

import com.privetor.data.vin.ModelDiffConfig
import com.google.gson.reflect.TypeToken

// TypeToken for Gson
class ModelDiffConfigToken : TypeToken<ModelDiffConfig>()
