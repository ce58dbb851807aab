// Stand-in for Gradle, the host that loads this library: only what GradleDaemonFinder calls.
package org.gradle.api

class Project {
  File projectDir

  static class ExecSpec {
    List commandLine = []
    OutputStream standardOutput = System.out
    OutputStream errorOutput = System.err
    boolean ignoreExitValue

    void commandLine(Object... args) {
      commandLine = args as List
    }
  }

  /**
   * exec returns a map here, unlike Gradle, which returns an ExecResult.
   */
  def exec(Closure action) {
    def spec = new ExecSpec()
    action.delegate = spec
    action.resolveStrategy = Closure.DELEGATE_FIRST
    action()
    def process = spec.commandLine*.toString().execute()
    process.waitForProcessOutput(spec.standardOutput, spec.errorOutput)
    if (process.exitValue() != 0 && !spec.ignoreExitValue) {
      throw new IllegalStateException("${spec.commandLine} exited with ${process.exitValue()}")
    }
    [exitValue: process.exitValue()]
  }
}
