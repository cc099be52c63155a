/* Stand-in for the maker's SDK: AGVipUtils, its billing state; the stand-in always answers unpaid. */
package com.norbelia.total.utils

object AGVipUtils {
    /** Never set here; stays false (unpaid) unless a test sets it by reflection. */
    private var paid = false

    fun isVip(): Boolean = paid

    fun isPermanentVip(): Boolean = paid
}
