/*
 * Finds and stops Java processes launched for this project's integration tests. forEachJavaProcess
 * reads the platform's process list, keeps lines whose command line sets the integration test
 * Gradle user home to the root project directory, and passes each pid and matched argument to a
 * closure. pkill then ends one pid and only warns when that fails.
 */
package io.fenmelio.gradle.testing.plugin.tasks

import java.util.regex.Pattern
import org.gradle.api.Project
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging
import org.gradle.internal.os.OperatingSystem

class GradleDaemonFinder {

  public static final Logger logger = Logging.getLogger(GradleDaemonFinder)
  def forEachJavaProcess(Project rootProject, Closure action) {
    // Matches java processes started with this project's integration test Gradle user home
    String queryString = /(?i)${Pattern.quote(File.separator)}java.*?(-DintegTest\.gradleUserHomeDir=${Pattern.quote(rootProject.projectDir.absolutePath)})/
    def output = new ByteArrayOutputStream()

    def pidPattern = null

    if (OperatingSystem.current().windows) {
      rootProject.exec {
        commandLine 'wmic', 'process', 'get', 'processid,commandline'
        standardOutput = output
      }
      // wmic prints the process id last on each line
      pidPattern = /([0-9]+)\s*$/
    } else {
      rootProject.exec {
        commandLine 'ps', 'x'
        standardOutput = output
      }
      // ps prints the process id first on each line
      pidPattern = /([0-9]+)/
    }
    output.toString().readLines().each { String line ->
      def processMatcher = (line =~ queryString)
      if (processMatcher.find()) {
        def pidMatcher = (line =~ pidPattern)
        // A matching line with no digit run is skipped without notice.
        if (pidMatcher.find()) {
          def pid = pidMatcher.group(1)
          def argument = processMatcher.group(1)
          // Both values are Strings, so callers such as pkill can take the pid unchanged.
          action.call(pid,argument)
        }
      }
    }
  }

  def pkill(Project project, String pid) {
    def killOutput = new ByteArrayOutputStream()
    def result = project.exec {
      if (OperatingSystem.current().windows) {
        // /T also ends the process's child processes, and /F forces termination.
        commandLine = ['taskkill.exe', '/F', '/T', '/PID', pid]
      } else {
        commandLine = ['kill', pid]
      }
      standardOutput = killOutput
      // Both streams share one buffer so the check below sees error text too.
      errorOutput = killOutput
      // A nonzero exit is inspected below instead of failing the build.
      ignoreExitValue = true
    }
    if (result.exitValue != 0) {
      // A process that has already exited is not worth a warning.
      if (!killOutput.toString().contains('No such process')) {
        logger.warn("Failed to kill daemon process ${pid}. Maybe already killed?\nOutput: ${killOutput}\n")
      }
    }
  }

}
