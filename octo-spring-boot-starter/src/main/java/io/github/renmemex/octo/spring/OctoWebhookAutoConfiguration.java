package io.github.renmemex.octo.spring;

import io.github.renmemex.octo.webhook.OctoWebhookProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Registers the OCTO callback endpoint.
 *
 * <p>Enabled by default when the application is a Servlet web application and
 * Spring MVC is on the classpath; disable with
 * {@code octo.webhook.enabled=false}. The endpoint path is configurable via
 * {@code octo.webhook.path} (default {@code /api/octo/callback}).
 */
@AutoConfiguration(after = OctoAutoConfiguration.class)
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@ConditionalOnClass({DispatcherServlet.class})
@ConditionalOnProperty(prefix = "octo.webhook", name = "enabled", havingValue = "true",
        matchIfMissing = true)
public class OctoWebhookAutoConfiguration {

    private static final Logger log =
            LoggerFactory.getLogger(OctoWebhookAutoConfiguration.class);

    // An OctoWebhookController bean defined by the application replaces this one.
    @Bean
    @ConditionalOnMissingBean
    public OctoWebhookController octoWebhookController(
            ObjectProvider<OctoWebhookProcessor> processor, OctoProperties properties) {
        // A missing processor does not stop the endpoint from being registered; it only produces
        // this warning, once, at startup.
        if (processor.getIfAvailable() == null) {
            log.warn("OCTO webhook endpoint {} is active but no OctoPaymentHandler bean exists — "
                    + "callbacks will be answered with 501. Implement OctoPaymentHandler to "
                    + "receive payment events.", properties.getWebhook().getPath());
        }
        // The provider itself is passed rather than the resolved processor, so the lookup is not
        // fixed when this bean is created.
        return new OctoWebhookController(processor);
    }
}
