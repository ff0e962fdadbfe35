/*
 * Binds the server's schedulers, managers, registries and console sender inside a private Guice
 * module and exposes every key it binds, so the parent injector can resolve them. Most registries
 * are bound by instance to what their static get() or the server returns at configure time.
 * Schedulers, managers and the console sender are bound by class and built by Guice. Several API
 * interfaces and their implementation classes are bound as separate keys, so code may request
 * either.
 */
package org.dravavex.server.inject;

import com.google.inject.PrivateModule;
import com.google.inject.binder.AnnotatedBindingBuilder;

import lombok.RequiredArgsConstructor;

import org.dravavex.api.event.EventManager;
import org.dravavex.api.permission.PermissionManager;
import org.dravavex.api.plugin.PluginManager;
import org.dravavex.api.registry.BiomeRegistry;
import org.dravavex.api.registry.BlockEntityRegistry;
import org.dravavex.api.registry.BlockRegistry;
import org.dravavex.api.registry.DamageTypeRegistry;
import org.dravavex.api.registry.EffectRegistry;
import org.dravavex.api.registry.EnchantmentRegistry;
import org.dravavex.api.registry.EntityRegistry;
import org.dravavex.api.registry.GameRuleRegistry;
import org.dravavex.api.registry.ItemRegistry;
import org.dravavex.api.registry.ParticleRegistry;
import org.dravavex.api.registry.RecipeRegistry;
import org.dravavex.api.registry.ResourcePackRegistry;
import org.dravavex.api.scheduler.AsyncScheduler;
import org.dravavex.api.scheduler.GlobalScheduler;
import org.dravavex.api.Server;
import org.dravavex.server.CloudServer;
import org.dravavex.server.command.CloudConsoleCommandSender;
import org.dravavex.server.event.CloudEventManager;
import org.dravavex.server.pack.CloudPackManager;
import org.dravavex.server.permission.CloudPermissionManager;
import org.dravavex.server.plugin.CloudPluginManager;
import org.dravavex.server.registry.CloudBiomeRegistry;
import org.dravavex.server.registry.CloudBlockEntityRegistry;
import org.dravavex.server.registry.CloudBlockRegistry;
import org.dravavex.server.registry.CloudCommandRegistry;
import org.dravavex.server.registry.CloudDamageTypeRegistry;
import org.dravavex.server.registry.CloudEffectRegistry;
import org.dravavex.server.registry.CloudEnchantmentRegistry;
import org.dravavex.server.registry.CloudEntityRegistry;
import org.dravavex.server.registry.CloudGameRuleRegistry;
import org.dravavex.server.registry.CloudItemRegistry;
import org.dravavex.server.registry.CloudParticleRegistry;
import org.dravavex.server.registry.CloudRecipeRegistry;
import org.dravavex.server.registry.GeneratorRegistry;
import org.dravavex.server.registry.StorageRegistry;
import org.dravavex.server.scheduler.CloudAsyncScheduler;
import org.dravavex.server.scheduler.CloudGlobalScheduler;

@RequiredArgsConstructor
public class CloudburstPrivateModule extends PrivateModule {

    /**
     * Supplies the block and command registries and is the instance behind both the CloudServer
     * and Server keys.
     */
    private final CloudServer server;

    @Override
    protected void configure() {
        // Linked binding: AsyncScheduler requests are met by having Guice construct
        // CloudAsyncScheduler.
        this.bindAndExpose(AsyncScheduler.class).to(CloudAsyncScheduler.class);
        // Instance bindings capture the object get() returns when configure runs; later injections
        // reuse that object and never call get() again.
        this.bindAndExpose(BiomeRegistry.class).toInstance(CloudBiomeRegistry.get());
        this.bindAndExpose(BlockEntityRegistry.class).toInstance(CloudBlockEntityRegistry.get());
        // Read from the server during configure, so the server must already hold its block
        // registry when the injector is created.
        this.bindAndExpose(BlockRegistry.class).toInstance(this.server.getBlockRegistry());
        this.bindAndExpose(CloudBiomeRegistry.class).toInstance(CloudBiomeRegistry.get());
        this.bindAndExpose(CloudBlockRegistry.class).toInstance(this.server.getBlockRegistry());
        this.bindAndExpose(CloudCommandRegistry.class).toInstance(this.server.getCommandRegistry());
        // Untargeted binding: Guice builds CloudConsoleCommandSender itself through its injectable
        // constructor, and exposing it lets the parent injector request it too.
        this.bindAndExpose(CloudConsoleCommandSender.class);
        this.bindAndExpose(CloudDamageTypeRegistry.class).toInstance(CloudDamageTypeRegistry.get());
        this.bindAndExpose(CloudEffectRegistry.class).toInstance(CloudEffectRegistry.get());
        this.bindAndExpose(CloudEnchantmentRegistry.class).toInstance(CloudEnchantmentRegistry.get());
        this.bindAndExpose(CloudEntityRegistry.class).toInstance(CloudEntityRegistry.get());
        this.bindAndExpose(CloudGameRuleRegistry.class).toInstance(CloudGameRuleRegistry.get());
        this.bindAndExpose(CloudGlobalScheduler.class);
        this.bindAndExpose(CloudItemRegistry.class).toInstance(CloudItemRegistry.get());
        this.bindAndExpose(CloudParticleRegistry.class).toInstance(CloudParticleRegistry.get());
        this.bindAndExpose(CloudRecipeRegistry.class).toInstance(CloudRecipeRegistry.get());
        // The same server object backs this implementation key and the API key on the next line.
        this.bindAndExpose(CloudServer.class).toInstance(this.server);
        this.bindAndExpose(Server.class).toInstance(this.server);
        this.bindAndExpose(DamageTypeRegistry.class).toInstance(CloudDamageTypeRegistry.get());
        this.bindAndExpose(EffectRegistry.class).toInstance(CloudEffectRegistry.get());
        this.bindAndExpose(EnchantmentRegistry.class).toInstance(CloudEnchantmentRegistry.get());
        this.bindAndExpose(EntityRegistry.class).toInstance(CloudEntityRegistry.get());
        this.bindAndExpose(EventManager.class).to(CloudEventManager.class);
        this.bindAndExpose(GameRuleRegistry.class).toInstance(CloudGameRuleRegistry.get());
        this.bindAndExpose(GeneratorRegistry.class).toInstance(GeneratorRegistry.get());
        // Links to the CloudGlobalScheduler key bound above, so any scope that class declares
        // applies to both keys.
        this.bindAndExpose(GlobalScheduler.class).to(CloudGlobalScheduler.class);
        this.bindAndExpose(ItemRegistry.class).toInstance(CloudItemRegistry.get());
        this.bindAndExpose(CloudPackManager.class);
        this.bindAndExpose(ParticleRegistry.class).toInstance(CloudParticleRegistry.get());
        this.bindAndExpose(PermissionManager.class).to(CloudPermissionManager.class);
        this.bindAndExpose(PluginManager.class).to(CloudPluginManager.class);
        this.bindAndExpose(RecipeRegistry.class).toInstance(CloudRecipeRegistry.get());
        // Resolves through the CloudPackManager binding, so resource pack registry requests
        // receive the pack manager.
        this.bindAndExpose(ResourcePackRegistry.class).to(CloudPackManager.class);
        this.bindAndExpose(StorageRegistry.class).toInstance(StorageRegistry.get());
    }

    /**
     * Exposes the key and returns its binding builder, so each call site must finish the binding
     * or leave it untargeted. Guice rejects an exposed key that is never bound and a key bound
     * twice.
     */
    private <T> AnnotatedBindingBuilder<T> bindAndExpose(Class<T> type) {
        // Calling expose before bind works because Guice checks exposed keys after the whole
        // module has been configured.
        this.expose(type);
        return this.bind(type);
    }
}
