// Does the host's part: finds the java processes started for the project directory given, and stops them.
import io.fenmelio.gradle.testing.plugin.tasks.GradleDaemonFinder
import org.gradle.api.Project

def project = new Project(projectDir: new File(args[0]))
def finder = new GradleDaemonFinder()
finder.forEachJavaProcess(project) { String pid, String argument ->
  println "$pid $argument"
  finder.pkill(project, pid)
}
