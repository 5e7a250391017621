// Stand-in for the label printer SDK's ESC command class (com.gprinter.command.EscCommand; not
// served by any registry): only the ENABLE switch that LabelCommand.addTear takes.
package com.gprinter.command;

public class EscCommand {

    public enum ENABLE {
        OFF,
        ON
    }
}
