/*
 * Holds a list of TypeItem entries; every override just calls the ArrayList version, adding no
 * behaviour.
 */
package com.lantavex.models.responses.types

import java.util.ArrayList

class Type : ArrayList<TypeItem>(){
    override fun contains(element: TypeItem)= super.contains(element)

    override fun indexOf(element: TypeItem) = super.indexOf(element)

    override fun lastIndexOf(element: TypeItem) = super.lastIndexOf(element)

    override fun remove(element: TypeItem) = super.remove(element)

    /**
     * Returns the removed TypeItem and throws IndexOutOfBoundsException when the index is outside
     * 0 until size.
     */
    override fun removeAt(index: Int) = super.removeAt(index)

}
