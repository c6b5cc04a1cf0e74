/*
 * Linear search for the index of the first list element the predicate accepts. One method returns
 * -1 when none match; the other throws instead.
 */
package instr.context.util;

import java.util.List;
import java.util.function.Predicate;

public class FunctionUtil {
    public static <T> int firstMatchedIndexOrError(List<T> list, Predicate<T> test) {
        int v = firstMatchedIndex(list,test);
        // Only -1 can reach here, so the message always reports -1.
        if (v<0)throw new IllegalArgumentException("firstMatchedIndexOrError found index <0, which is "+v);
        return v;
    }
    public static <T> int firstMatchedIndex(List<T> list, Predicate<T> test) {
        for (int i = 0; i < list.size(); i++) {
            if (test.test(list.get(i))) {
                return i;
            }
        }
        return -1;
    }
}
