/*
 * Gson TypeToken subclass capturing NewVinInfo, read by VinResponseCallback before parsing.
 */
package com.ralrevel.toc.helper2

import com.privetor.data.NewVinInfo
import com.google.gson.reflect.TypeToken

class NewVinInfoTypeToken: TypeToken<NewVinInfo>()
