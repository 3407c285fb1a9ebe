/*
 * Hands out a single StaticPagesFiles instance through CDI, so every injection point shares the
 * same cache.
 */
package se.pelrabex.live.web.injection;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;
import jakarta.enterprise.inject.spi.InjectionPoint;

@ApplicationScoped
public class StaticPagesProducer {

    private final StaticPagesFiles instance = new StaticPagesFiles();

    @Produces
    public StaticPagesFiles getStaticPages(InjectionPoint ip) {
        return this.instance;
    }

}
