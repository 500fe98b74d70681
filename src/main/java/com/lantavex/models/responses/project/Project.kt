/*
 * Holds a list of ProjectItem entries; each override only forwards to ArrayList, so it behaves
 * exactly like a plain ArrayList.
 */
package com.lantavex.models.responses.project

import java.util.ArrayList

class Project : ArrayList<ProjectItem>(){
    override fun contains(element: ProjectItem)= super.contains(element)

    override fun indexOf(element: ProjectItem) = super.indexOf(element)

    override fun lastIndexOf(element: ProjectItem) = super.lastIndexOf(element)

    /**
     * Removes the first element equal to the argument, comparing every ProjectItem field, and
     * returns false when none matches.
     */
    override fun remove(element: ProjectItem) = super.remove(element)

    override fun removeAt(index: Int) = super.removeAt(index)

}
