// Stand-in for FML's mod loading: finds the mod by its mods.toml, constructs its @Mod classes and registers its subscribers.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.WailaRegistrations;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    public final IEventBus modBus = BusBuilder.builder().build();
    public final List<Object> mods = new ArrayList<>();
    public final WailaRegistrations jade = new WailaRegistrations();
    private final boolean client;

    private ModLoader(boolean client) {
        this.client = client;
    }

    /** Loads every mod whose mods.toml is on the classpath; client-only parts only when there is a client. */
    public static ModLoader load(boolean client) {
        ModLoader loader = new ModLoader(client);
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources(MODS_TOML))) {
                String toml;
                try (InputStream in = url.openStream()) {
                    toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                String root = url.toString().substring(0, url.toString().length() - MODS_TOML.length());
                List<Class<?>> classes = loader.scan(URI.create(root));
                // Mod ids come from lines matching the modId pattern rather than from a parsed
                // TOML file, so the other fields in mods.toml have no effect here.
                Matcher matcher = MOD_ID.matcher(toml);
                while (matcher.find()) {
                    loader.loadMod(matcher.group(1), classes);
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        return loader;
    }

    /** Posts an event on the mod bus, as FML does for RegisterPayloadHandlersEvent. */
    public <T extends Event> T postModBus(T event) {
        return modBus.post(event);
    }

    private List<Class<?>> scan(URI root) throws IOException, ClassNotFoundException {
        List<String> names = new ArrayList<>();
        if (root.getScheme().equals("jar")) {
            try (FileSystem jar = FileSystems.newFileSystem(root, Map.of())) {
                collect(jar.getPath("/"), names);
            }
        } else {
            collect(Path.of(root), names);
        }
        Collections.sort(names);
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            classes.add(Class.forName(name, false, ModLoader.class.getClassLoader()));
        }
        return classes;
    }

    private static void collect(Path root, List<String> names) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            files.map(path -> root.relativize(path).toString().replace('\\', '/'))
                    .filter(name -> name.endsWith(".class") && !name.contains("-"))
                    .forEach(name -> names.add(name.substring(0, name.length() - 6).replace('/', '.')));
        }
    }

    private void loadMod(String modId, List<Class<?>> classes) throws ReflectiveOperationException {
        ModContainer container = new ModContainer();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId) && onThisSide(mod.dist())) {
                mods.add(construct(type, container));
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId) && onThisSide(subscriber.value())) {
                registerSubscriber(type);
            }
        }
        for (Class<?> type : classes) {
            WailaPlugin plugin = type.getAnnotation(WailaPlugin.class);
            if (plugin != null && plugin.value().equals(modId)) {
                IWailaPlugin instance = (IWailaPlugin) type.getDeclaredConstructor().newInstance();
                instance.register(jade);
                if (client) {
                    instance.registerClient(jade);
                }
            }
        }
    }

    private boolean onThisSide(Dist[] dists) {
        return Arrays.asList(dists).contains(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
    }

    /**
     * Any constructor parameter other than IEventBus or ModContainer gets null, and that
     * constructor is skipped; NeoForge also accepts a Dist parameter in a mod constructor.
     */
    private Object construct(Class<?> type, ModContainer container) throws ReflectiveOperationException {
        for (Constructor<?> constructor : type.getConstructors()) {
            List<Object> args = new ArrayList<>();
            for (Class<?> parameter : constructor.getParameterTypes()) {
                args.add(parameter == IEventBus.class ? modBus : parameter == ModContainer.class ? container : null);
            }
            if (!args.contains(null)) {
                return constructor.newInstance(args.toArray());
            }
        }
        throw new NoSuchMethodException(type.getName() + " has no constructor taking IEventBus and/or ModContainer");
    }

    /** Each static @SubscribeEvent method goes on the mod bus when its event is a mod-bus event, else on the game bus. */
    private void registerSubscriber(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1) {
                continue;
            }
            method.setAccessible(true);
            IEventBus bus = IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0]) ? modBus : NeoForge.EVENT_BUS;
            addListener(bus, subscribe, method.getParameterTypes()[0].asSubclass(Event.class), event -> invoke(method, event));
        }
    }

    private static <T extends Event> void addListener(IEventBus bus, SubscribeEvent subscribe, Class<T> eventType, Consumer<Event> listener) {
        bus.addListener(subscribe.priority(), subscribe.receiveCanceled(), eventType, listener::accept);
    }

    private static void invoke(Method method, Event event) {
        try {
            method.invoke(null, event);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
