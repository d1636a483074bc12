/*
 * Member-less parameter annotation, kept in class files but not visible to run-time reflection.
 */
package com.baidu.duer.bot.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.CLASS)
@interface EventType {
}
