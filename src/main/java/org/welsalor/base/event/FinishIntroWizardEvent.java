package org.welsalor.base.event;

/**
 * Posted once the first-run wizard (intro, password, security question) is over.
 */
public class FinishIntroWizardEvent extends BaseEvent {
}
