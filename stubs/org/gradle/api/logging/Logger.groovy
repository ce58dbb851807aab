// Stand-in for Gradle, the host that loads this library: only what GradleDaemonFinder calls.
package org.gradle.api.logging

class Logger {
  void warn(String message) {
    System.err.println(message)
  }
}
