package com.ralrevel.toc.module.keepSell

import com.privetor.data.keepsell.KeepSellOrderBean
import com.google.gson.reflect.TypeToken

// Keeps the generic type so Gson can parse the order creation response
class CreateOrderTypeToken : TypeToken<KeepSellOrderBean>()
