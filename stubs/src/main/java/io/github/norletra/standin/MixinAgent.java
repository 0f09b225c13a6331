// Stand-in for Fabric Loader's mixin start-up (not served here): a Java agent that boots the real Mixin library and weaves classes as they load.
package io.github.norletra.standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * {@code Premain-Class} of the stubs jar. Start the JVM with {@code -javaagent:<stubs jar>} and the
 * Mixin library, ASM, Guava, Gson and java-semver on the class path. A mixin that fails to apply
 * stops the JVM with exit code 1 after printing the error on stderr.
 */
public final class MixinAgent {
    private static final String[] SKIPPED_PREFIXES = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
        "io/github/norletra/standin/",
    };

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation inst) throws ReflectiveOperationException {
        // Without it Mixin tries its LaunchWrapper service first and fails on LaunchClassLoader.
        System.setProperty("mixin.service", StandInMixinService.class.getName());
        MixinBootstrap.init();
        for (String config : StandInLoader.instance().mixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        // Without going through INIT to DEFAULT no mixin is applied, silently.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.SERVER);

        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService()).transformer();
        inst.addTransformer(new Weaver(transformer));
    }

    private record Weaver(IMixinTransformer transformer) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                ProtectionDomain domain, byte[] bytes) {
            if (className == null || loader == null || redefined != null || skipped(className)) {
                return null;
            }
            String name = className.replace('/', '.');
            try {
                byte[] result = transformer.transformClassBytes(name, name, bytes);
                return result == bytes ? null : result;
            } catch (Throwable t) {
                // The JVM would swallow it and load the class unmixed: stop instead.
                System.err.println("[MixinAgent] Mixin failed on class " + name + "; stopping the JVM.");
                t.printStackTrace(System.err);
                System.err.flush();
                System.out.flush();
                Runtime.getRuntime().halt(1);
                return null;
            }
        }

        private static boolean skipped(String className) {
            for (String prefix : SKIPPED_PREFIXES) {
                if (className.startsWith(prefix)) {
                    return true;
                }
            }
            return false;
        }
    }
}
