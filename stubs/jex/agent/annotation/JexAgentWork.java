// Stand-in for the framework's JexAgentWork: marks a method as a work of an agent service.
package jex.agent.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JexAgentWork {
    String id();

    String name();
}
