/*
 * Rebuilds the logback setup in code so that loggers inheriting from root write both to a file and
 * to logcat. configure first resets the context. It then creates and starts a file appender and a
 * logcat appender, each with its own encoder from encoder(), and attaches both to the root logger
 * at the chosen level.
 */
package com.base.util;

import com.blankj.utilcode.util.FileUtils;

import org.slf4j.LoggerFactory;

import java.io.File;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

/**
 * 日志配置（logback-android）：写到 dir 下的 app.log 和 logcat，debug 时 DEBUG 级别，否则 INFO
 */
public class LogConfigurator {
    /**
     * Each line holds a timestamp to the millisecond, the thread name, the level padded to five
     * characters, the logger name abbreviated to fit 36 characters, and then the message.
     */
    private static final String PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n";

    public static void configure(String dir, boolean debug) {
        // The directory is made first so the file appender can open app.log inside it.
        FileUtils.createOrExistsDir(dir);
        final LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // reset drops earlier appenders and levels, so calling configure again replaces the setup
        // instead of doubling the output.
        context.reset();

        final FileAppender<ILoggingEvent> fileAppender = new FileAppender<>();
        fileAppender.setContext(context);
        fileAppender.setFile(new File(dir, "app.log").getAbsolutePath());
        fileAppender.setEncoder(encoder(context));
        fileAppender.start();

        final LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(context);
        logcatAppender.setEncoder(encoder(context));
        logcatAppender.start();

        final ch.qos.logback.classic.Logger root = context.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        root.setLevel(debug ? Level.DEBUG : Level.INFO);
        root.addAppender(fileAppender);
        root.addAppender(logcatAppender);
    }

    /**
     * Each call returns a fresh, started encoder, so the two appenders never share one. setContext
     * must come before start.
     */
    private static PatternLayoutEncoder encoder(LoggerContext context) {
        final PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        encoder.setPattern(PATTERN);
        encoder.start();
        return encoder;
    }
}
