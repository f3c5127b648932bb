// Stand-in for App Inventor's component runtime, which no registry serves: only what this extension uses.
package com.google.appinventor.components.runtime.errors;

/** Thrown to end the blocks that are running. */
public class StopBlocksExecution extends RuntimeException {
}
