package app.campaign;

abstract class AbstractCampaignRequestFactory implements
    ixq.BaseStub.StubFactory {}
