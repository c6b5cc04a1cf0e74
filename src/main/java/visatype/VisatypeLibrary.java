/*
 * A JNA Library interface that declares only int constants and no native functions.
 */
package visatype;

import com.sun.jna.Library;

public interface VisatypeLibrary extends Library
{

    /**
     * 负值表示出错
     */
    int _VI_ERROR = (int) 0x80000000L;

    /**
     * 正常结果
     */
    int VI_SUCCESS = 0x3FFF0000 & 0;

    /**
     * 空指针
     */
    int VI_NULL = 0;

    /**
     * 逻辑真
     */
    int VI_TRUE = 1;

    /**
     * 逻辑假
     */
    int VI_FALSE = 0;
}
