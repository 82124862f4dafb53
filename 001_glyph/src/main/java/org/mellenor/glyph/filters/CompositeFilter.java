package org.mellenor.glyph.filters;

import net.jini.lookup.ServiceItemFilter;

/**
 * A ServiceItemFilter made of two others, joined as the implementation decides.
 */
public interface CompositeFilter extends ServiceItemFilter {

    public void setLeftFilter(ServiceItemFilter leftFilter);

    public void setRightFilter(ServiceItemFilter rightFilter);
}
