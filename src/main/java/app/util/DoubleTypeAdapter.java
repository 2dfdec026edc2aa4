package app.util;

import java.lang.reflect.Type;

import v1.i_2;
import v1.j_2;
import v1.k_2;
import v1.o_2;
import v1.p_2;
import v1.q_2;
import v1.r_2;
import v1.s_2;

/**
 * double 类型处理
 */
public class DoubleTypeAdapter implements r_2<Double>, j_2<Double> {
    @Override
    public Double b(k_2 json, Type typeOfT, i_2 context) throws o_2 {
        // 空字符串或 "null" 按 0 处理
        try {
            // Empty or "null" text maps to 0.0; if e() itself throws, this check is skipped and
            // the numeric read decides.
            if (json.e().equals("") || json.e().equals("null")) {
                return 0.00;
            }
        } catch (Exception ignore) {
        }

        try {
            return json.a();
        } catch (NumberFormatException e) {
            throw new s_2(e);
        }
    }

    @Override
    public k_2 a(Double src, Type typeOfSrc, q_2 context) {
        return new p_2(src);
    }
}
