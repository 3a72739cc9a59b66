// Stand-in for Fabric Loader's mixin logger: WARN and above go to stderr, the rest is dropped.
package net.fabricmc.loader.impl.agent;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

final class StderrLogger extends LoggerAdapterAbstract {
    StderrLogger(String name) {
        super(name);
    }

    @Override
    public String getType() {
        return "stderr";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        // compareTo <= 0 keeps FATAL, ERROR and WARN because Level lists them first; Fabric
        // Loader's mixin logger passes INFO on as well.
        if (level.compareTo(Level.WARN) <= 0) {
            FormattedMessage formatted = new FormattedMessage(message, params);
            print(level, formatted.getMessage(), formatted.hasThrowable() ? formatted.getThrowable() : null);
        }
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (level.compareTo(Level.WARN) <= 0) {
            print(level, message, t);
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing " + t, t);
        return t;
    }

    private void print(Level level, String message, Throwable t) {
        System.err.println("[" + getId() + "/" + level + "] " + message);
        if (t != null) {
            t.printStackTrace();
        }
    }
}
