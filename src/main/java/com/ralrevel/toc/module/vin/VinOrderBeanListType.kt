package com.ralrevel.toc.module.vin

import com.ralrevel.toc.data.vin.VinOrderBean
import com.google.a.c.a_2

/**
 * Its type drives parsing of the order list in VinOrderListFragment.loadOrders.
 */
class VinOrderBeanListType : a_2<ArrayList<VinOrderBean>>()
