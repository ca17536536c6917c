package com.tencent.calvaza.reader;

import com.tencent.calvaza.crashreport.WRCrashReport;

@SuppressWarnings("rawtypes, unchecked")
public abstract class ThreadLocalWithCheck<T> extends ThreadLocal<T> {

    @SuppressWarnings("unchecked")
    public T getWithCheck(){
        T value = get();
        if (checkValueValidate(value)) {
            return value;
        }
        // The same reference is checked again, so clearInValidateValue has to repair the object in
        // place. A new value stored with set() would not be seen here.
        clearInValidateValue(value);
        if(checkValueValidate(value)){
            return value;
        }
        // Must not get there,
        // just new value to avoid exception
        WRCrashReport.INSTANCE.reportToRDM("ThreadLocal get Value new value");
        // This fallback is never stored with set(), so every call in this state builds another
        // value.
        return initialValue();
    }

    /**
     * 是否符合预期
     *
     * @param value value
     * @return 验证结果，true-符合预期，false-不符合预期
     */
    protected abstract boolean checkValueValidate(T value);

    /**
     * 当上一步验证失败后，清除value。清除后，会重新验证value，如果仍然不符合预期，将会返回new value，同时触发RDM上报
     *
     */
    protected abstract void clearInValidateValue(T value);
}
