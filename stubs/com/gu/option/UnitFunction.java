// Stand-in for com.gu:option 1.3 (not served on Maven Central): the callback Option.foreach runs.
package com.gu.option;

public interface UnitFunction<T> {
    void apply(T value);
}
