/*
 * Binds a list of `ModelDiffConfig.ModelInfo` into rows inflated from `item_model_layout`, each
 * handled by a `VHolder`. A click on a row passes that item and its position to an optional
 * listener. The list can be replaced quietly with `setModels` or with a full refresh through
 * `updateModels`.
 */
package com.ralrevel.toc.module.vin

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.privetor.activity.R
import com.privetor.data.vin.ModelDiffConfig

internal class ModelListAdapter(
    private val context: Context,
    models: List<ModelDiffConfig.ModelInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var models: List<ModelDiffConfig.ModelInfo> = models
    private var itemClickListener: ((item: ModelDiffConfig.ModelInfo, position: Int) -> Unit)? =
        null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        createHolder(parent, viewType)

    override fun getItemCount(): Int = models.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because `createHolder` is the only source of holders for this adapter.
        bindHolder(holder as VHolder, position)
    }

    private fun createHolder(parent: ViewGroup, viewType: Int): VHolder {
        val inflate = LayoutInflater.from(context).inflate(
            R.layout.item_model_layout,
            parent, false
        )
        return VHolder(inflate)
    }

    private fun bindHolder(holder: VHolder, position: Int) {
        val item = models[position]
        holder.bindModel(item)
        holder.itemView.setOnClickListener {
            // Captures the item and position as they were at bind time; a null listener makes the
            // click do nothing.
            itemClickListener?.invoke(item, position)
        }
    }

    fun getItemClickListener(): ((item: ModelDiffConfig.ModelInfo, position: Int) -> Unit)? =
        itemClickListener

    fun setItemClickListener(listener: ((item: ModelDiffConfig.ModelInfo, position: Int) -> Unit)?) {
        itemClickListener = listener
    }

    fun getModels(): List<ModelDiffConfig.ModelInfo> = models

    /**
     * Does not notify the view, so rows keep showing old data until a refresh is triggered.
     */
    fun setModels(models: List<ModelDiffConfig.ModelInfo>) {
        this.models = models
    }

    fun updateModels(models: List<ModelDiffConfig.ModelInfo>) {
        this.models = models
        // Redraws every row, whatever changed.
        notifyDataSetChanged()
    }
}
