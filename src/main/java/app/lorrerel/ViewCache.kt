package app.lorrerel

import com.fentalor.stock.databinding.FragmentStockDetailBinding
import java.util.Stack

/**
 * Stock-detail page bindings are kept as a stack, so the last pushed comes out first.
 */
data class ViewCache(
    val stack: Stack<FragmentStockDetailBinding>
)
