#!/usr/bin/env bash
# Stand-in for the token display, a device that is not here. With socat it makes a virtual serial
# port at the path given (a pty linked to that path), shows every frame that it receives on stderr,
# and sends each byte back, as a loop-back plug would.
# Usage: stubs/display.sh PATH; the program finds the port with -Dgnu.io.rxtx.SerialPorts=PATH
exec socat pty,link="${1:?usage: $0 PATH}",rawer,echo=0 exec:'tee /dev/stderr'
