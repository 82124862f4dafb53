/*
 * Holds the two ServiceItemFilter operands that composite filter subclasses combine; each setter
 * only stores its operand, so either stays null until set.
 */
package org.mellenor.glyph.filters;

import net.jini.lookup.ServiceItemFilter;

public abstract class AbstractCompositeFilter implements CompositeFilter {

    protected ServiceItemFilter left, right;

    public void setLeftFilter(ServiceItemFilter leftFilter) {
        left = leftFilter;
    }

    public void setRightFilter(ServiceItemFilter rightFilter) {
        right = rightFilter;
    }



}
