package com.ralrevel.toc.module.Direct

import com.privetor.data.direct.DirectCardBean
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

// Captures the generic list type of the direct cards for Gson deserialization.
class DirectCardListTypeToken : TypeToken<ArrayList<DirectCardBean>>()
