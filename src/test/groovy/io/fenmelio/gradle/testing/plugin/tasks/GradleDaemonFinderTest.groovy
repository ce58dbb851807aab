/*
 * Runs real child JVMs and checks which pids GradleDaemonFinder reports and kills for a Project.
 * The JVMs differ only in their -DintegTest.gradleUserHomeDir value, which decides the match. Each
 * test restores System.err or destroys its children in a finally block.
 */
package io.fenmelio.gradle.testing.plugin.tasks

import java.util.concurrent.TimeUnit
import org.gradle.api.Project
import org.junit.Test

class GradleDaemonFinderTest {
  def finder = new GradleDaemonFinder()
  def root = File.createTempDir()

  Process startJava(File dir) {
    def groovyJar = new File(GroovySystem.protectionDomain.codeSource.location.toURI())
    ["${System.getProperty('java.home')}/bin/java", "-DintegTest.gradleUserHomeDir=$dir",
     '-cp', groovyJar, 'groovy.ui.GroovyMain', '-e', 'sleep 60000']*.toString().execute()
  }

  List found(Project project) {
    def pids = []
    finder.forEachJavaProcess(project) { pid, arg -> pids << pid }
    pids
  }

  @Test
  void findsAndKillsOnlyThisProjectsJavaProcess() {
    // A '+' is a regex quantifier, so this name fails if the directory is matched as a pattern.
    def project = new Project(projectDir: new File(root, 'proj+1'))
    def mine = startJava(project.projectDir)
    def other = startJava(new File(root, 'other'))
    try {
      assert found(project) == [mine.pid().toString()]
      finder.pkill(project, mine.pid().toString())
      // waitFor returns false on timeout, so this fails if pkill left the process running.
      assert mine.waitFor(10, TimeUnit.SECONDS)
      assert found(project).empty
    } finally {
      [mine, other]*.destroy()
    }
  }

  @Test
  void pkillWarnsOnlyWhenTheKillFailsForAnotherReason() {
    def project = new Project(projectDir: root)
    // This process exits at once, so its pid names no live process when pkill runs.
    def gone = 'true'.execute()
    gone.waitFor()
    def err = new ByteArrayOutputStream()
    def stderr = System.err
    System.err = new PrintStream(err, true)
    try {
      finder.pkill(project, gone.pid().toString())
      assert err.size() == 0
      finder.pkill(project, 'none')
      assert err.toString().contains('Failed to kill daemon process none')
    } finally {
      System.err = stderr
    }
  }
}
