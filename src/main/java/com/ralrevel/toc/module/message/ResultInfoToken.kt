/*
 * Captures ResultInfo as a generic type that ResultInfoConverter reads through the token's type
 * property.
 */
package com.ralrevel.toc.module.message

import com.privetor.data.ResultInfo
import com.google.gson.reflect.TypeToken

internal class ResultInfoToken : TypeToken<ResultInfo>()
