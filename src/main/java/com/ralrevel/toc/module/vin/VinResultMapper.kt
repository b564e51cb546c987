/*
 * Copies one recognized model candidate into a VinResultInfo, which the selection and assessment
 * code then uses. Numeric ids become strings, the price becomes a float, and make years go through
 * NumberUtils.parseYear.
 */
package com.ralrevel.toc.module.vin

import com.privetor.data.vin.VinRecognizeInfo
import com.privetor.data.vin.VinResultInfo
import com.ralrevel.toc.util.NumberUtils

object VinResultMapper {
    fun toVinResultInfo(r: VinRecognizeInfo.ModelListInfo): VinResultInfo {
        return VinResultInfo().apply {
            series_id = r.seriesId.toString()
            brand_id = r.brandId.toString()
            brand_name = r.brandName
            series_name = r.seriesName
            model_id = r.modelId.toString()
            model_name = r.modelName
            model_price = r.modelPrice.toFloat()
            market_date = r.marketDate
            stop_make_year = r.stopMakeYear
            min_make_year = NumberUtils.parseYear(r.minMakeYear)
            max_make_year = NumberUtils.parseYear(r.maxMakeYear)
            // A missing registration year falls back to 0.
            min_reg_year = r.minRegYear?.toInt() ?: 0
            max_reg_year = r.maxRegYear?.toInt() ?: 0
            discharge_standard = r.dischargeStandard
            gear_type = r.gearType
            liter = r.modelLiter
            fuel_type = r.fuelType
        }
    }
}
