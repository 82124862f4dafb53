/*
 * Checks a composite filter that passes an item only when both its left and right filters pass,
 * using filters that test the class of the item's service.
 */
package org.mellenor.glyph.filters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.jini.core.lookup.ServiceItem;
import net.jini.lookup.ServiceItemFilter;

import org.junit.Test;

public class AbstractCompositeFilterTest {

    static class Both extends AbstractCompositeFilter {
        public boolean check(ServiceItem item) {
            return left.check(item) && right.check(item);
        }
    }

    static ServiceItemFilter service(final Class type) {
        return new ServiceItemFilter() {
            public boolean check(ServiceItem item) {
                return type.isInstance(item.service);
            }
        };
    }

    @Test
    public void bothSidesMustPassTheCompositeFilter() {
        CompositeFilter filter = new Both();
        filter.setLeftFilter(service(Comparable.class));
        filter.setRightFilter(service(Number.class));
        // An Integer is both Comparable and a Number; a String is only Comparable and a plain
        // Object is neither, so both of those fail.
        assertTrue(filter.check(new ServiceItem(null, Integer.valueOf(1), null)));
        assertFalse(filter.check(new ServiceItem(null, "text", null)));
        assertFalse(filter.check(new ServiceItem(null, new Object(), null)));
    }
}
