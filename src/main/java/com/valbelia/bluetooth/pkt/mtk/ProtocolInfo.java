/*
 * Annotation kept at run time on types, giving each packet class a required protocol key plus
 * optional version and description metadata.
 */
package com.valbelia.bluetooth.pkt.mtk;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
public @interface ProtocolInfo {
    String key();

    // Unset values default to 0.0 or empty strings.
    double addedInProtocolVersion() default 0.0;

    String usableProtocolVersion() default "";

    String desc() default "";
}
