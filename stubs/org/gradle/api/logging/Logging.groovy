// Stand-in for Gradle, the host that loads this library: only what GradleDaemonFinder calls.
package org.gradle.api.logging

class Logging {
  static Logger getLogger(Class type) {
    new Logger()
  }
}
