// Stand-in for Gradle, the host that loads this library: only what GradleDaemonFinder calls.
package org.gradle.internal.os

class OperatingSystem {
  static OperatingSystem current() {
    new OperatingSystem()
  }

  boolean isWindows() {
    System.getProperty('os.name').toLowerCase().contains('windows')
  }
}
